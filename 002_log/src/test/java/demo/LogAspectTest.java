/*
 * Runs the example app through MockMvc with console capture and checks the aspect and exception
 * logs. An access line shows the context path plus the handler's mapping pattern, not the concrete
 * URI. A service call adds an indented line with its duration in ms. A failure yields parameter
 * lines from both interceptors and an exception entry that names the failing method.
 */
package demo;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.test.web.servlet.MockMvc;

@SpringBootTest
@AutoConfigureMockMvc
@ExtendWith(OutputCaptureExtension.class)
class LogAspectTest {

    @Autowired
    MockMvc mvc;

    @Test
    void accessLineUsesMappingsAndMethodLineGivesDuration(CapturedOutput out) throws Exception {
        // The URL must begin with the context path given to contextPath("/app"); MockMvc then maps
        // /user/42 to the pattern /user/{id}.
        mvc.perform(get("/app/user/42").contextPath("/app")).andExpect(content().string("user 42"));
        assertThat(out).containsPattern("aspectLog\\s+: 127\\.0\\.0\\.1 /app/user/\\{id\\} "
                + "\\d\\d/[A-Z][a-z]{2}/\\d{4}:\\d\\d:\\d\\d:\\d\\d [+-]\\d{4} \\d+ 200\\R")
                .containsPattern("aspectLog\\s+:    demo.ExampleApplication\\$UserService.find  ,\\d+ms\\R");

        mvc.perform(get("/app/user/42").contextPath("/app").header("x-forwarded-for", "198.51.100.7"));
        assertThat(out).contains(": 198.51.100.7 /app/user/{id} ");
    }

    @Test
    void rootHandlerWithoutContextPathIsLogged(CapturedOutput out) throws Exception {
        mvc.perform(get("/")).andExpect(content().string("home"));
        // The root handler's URI field is empty, so two spaces separate the address from the
        // timestamp.
        assertThat(out).containsPattern("aspectLog\\s+: 127\\.0\\.0\\.1  \\d\\d/\\S+ [+-]\\d{4} \\d+ 200\\R");
    }

    @Test
    void failureIsLoggedByBothAdvicesAndRethrown(CapturedOutput out){
        assertThatThrownBy(() -> mvc.perform(get("/app/user/-1").contextPath("/app")))
                .hasRootCauseInstanceOf(IllegalArgumentException.class);
        // Two parameter lines are expected, and one of them also names the controller method. The
        // exception entry puts the failing method's name on its own line, before the exception.
        assertThat(out).containsPattern("aspectLog\\s+: .*Method Param ,\\[-1\\]\\R")
                .containsPattern("aspectLog\\s+: .*MethodName, demo.ExampleApplication\\$UserController.user,Method Param ,\\[-1\\]")
                .containsPattern("exceptionLog\\s+: demo.ExampleApplication\\$UserService.find\\R"
                        + "java.lang.IllegalArgumentException: bad id: -1");
    }
}
