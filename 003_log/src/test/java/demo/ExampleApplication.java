/*
 * A Spring Boot app whose handler, marked @LogInterceptor, calls a service method marked
 * @LogInterceptorForMethod. One request to /user/{id} therefore produces both an access line and a
 * timing line for the method. main starts the app on the default context path, while the tests
 * build it through @SpringBootTest.
 */
package demo;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.stereotype.Service;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RestController;

import cn.dralatia.common.log.LogInterceptor;
import cn.dralatia.common.log.LogInterceptorForMethod;

/**
 * Example host app: a user's Spring Boot app that scans cn.dralatia.common.log.
 */
@SpringBootApplication(scanBasePackages = {"demo", "cn.dralatia.common.log"})
public class ExampleApplication {

    public static void main(String[] args){
        SpringApplication.run(ExampleApplication.class, args);
    }

    @RestController
    static class UserController {

        @Autowired
        UserService userService;

        @LogInterceptor
        @GetMapping("/user/{id}")
        public String user(@PathVariable int id){
            return userService.find(id);
        }
    }

    @Service
    static class UserService {

        @LogInterceptorForMethod
        public String find(int id){
            // A negative id throws, so the failure path logs the argument and the exception, and
            // the exception reaches MockMvc.
            if (id < 0) {
                throw new IllegalArgumentException("bad id: " + id);
            }
            return "user " + id;
        }
    }
}
