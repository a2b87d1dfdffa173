/*
 * A Spring Boot app with a controller mapped under /user, a root handler, and a service method
 * marked @LogInterceptorForMethod. UserController.user calls UserService.find on the injected
 * bean, so one request produces both a handler-level line and a method-level line. main runs the
 * app under the context path /app.
 */
package demo;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.stereotype.Service;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

import cn.dralatia.common.log.LogInterceptor;
import cn.dralatia.common.log.LogInterceptorForMethod;

/**
 * Example host app: a user's Spring Boot app that scans cn.dralatia.common.log, under the
 * context path /app.
 */
@SpringBootApplication(scanBasePackages = {"demo", "cn.dralatia.common.log"})
public class ExampleApplication {

    public static void main(String[] args){
        // The context path is set only here; @SpringBootTest does not run main, so the tests pass
        // /app on each request instead.
        new SpringApplicationBuilder(ExampleApplication.class).properties("server.servlet.context-path=/app").run(args);
    }

    @RestController
    @RequestMapping(path = "/user")
    static class UserController {

        @Autowired
        UserService userService;

        @LogInterceptor
        @RequestMapping("/{id}")
        public String user(@PathVariable int id){
            return userService.find(id);
        }
    }

    @RestController
    static class HomeController {

        @LogInterceptor
        @GetMapping
        public String home(){
            return "home";
        }
    }

    @Service
    static class UserService {

        @LogInterceptorForMethod
        public String find(int id){
            // A negative id throws, which gives the failure path that both interceptors log before
            // the exception travels back up through the controller.
            if (id < 0) {
                throw new IllegalArgumentException("bad id: " + id);
            }
            return "user " + id;
        }
    }
}
