/*
 * A Spring Boot app whose REST handlers carry @LogInterceptor, so the tests can drive them through
 * MockMvc and read the log lines written by the scanned cn.dralatia.common.log package.
 */
package demo;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RestController;

import cn.dralatia.common.log.LogInterceptor;

/**
 * Example host app: a user's Spring Boot app that scans cn.dralatia.common.log.
 */
@SpringBootApplication(scanBasePackages = {"demo", "cn.dralatia.common.log"})
public class ExampleApplication {

    public static void main(String[] args){
        SpringApplication.run(ExampleApplication.class, args);
    }

    @RestController
    static class ExampleController {

        @LogInterceptor
        @GetMapping("/hello/{name}")
        public String hello(@PathVariable String name){
            return "hello " + name;
        }

        @LogInterceptor
        @GetMapping("/square/{n}")
        public String square(@PathVariable int n){
            // A negative n throws, which gives the tests a failing handler; they send -3.
            if (n < 0)
                throw new IllegalArgumentException("negative: " + n);
            // The square is computed in int, so n above 46340 wraps around; for example, 46341
            // gives a negative result.
            return String.valueOf(n * n);
        }
    }
}
