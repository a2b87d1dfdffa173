/*
 * Boots the example app with MockMvc and console capture and checks the log lines for a request
 * that the service backs. A success yields an access line with the concrete request URI, the
 * timestamp, the cost and the status. It also yields an indented line giving the service method's
 * name and its time in ms. A failure yields a parameter line and an exception entry with message
 * and stack trace, while the exception reaches the caller.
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
    void accessLineUsesRequestUriAndMethodLineGivesDuration(CapturedOutput out) throws Exception {
        mvc.perform(get("/user/42")).andExpect(content().string("user 42"));
        assertThat(out).containsPattern("aspectLog\\s+: 127\\.0\\.0\\.1 /user/42 "
                + "\\d\\d/[A-Z][a-z]{2}/\\d{4}:\\d\\d:\\d\\d:\\d\\d [+-]\\d{4} \\d+ 200\\R")
                .containsPattern("aspectLog\\s+:    demo.ExampleApplication\\$UserService.find  ,\\d+ms\\R");

        // With x-forwarded-for set, the header's value takes the client field in place of the
        // remote address.
        mvc.perform(get("/user/42").header("x-forwarded-for", "198.51.100.7"));
        assertThat(out).contains(": 198.51.100.7 /user/42 ");
    }

    @Test
    void failureIsLoggedAndRethrown(CapturedOutput out){
        // The test checks the root cause because MockMvc wraps the handler's exception.
        assertThatThrownBy(() -> mvc.perform(get("/user/-1")))
                .hasRootCauseInstanceOf(IllegalArgumentException.class);
        assertThat(out).containsPattern("aspectLog\\s+: .*Method Param ,\\[-1\\]\\R")
                .containsPattern("exceptionLog\\s+: bad id: -1\\s+"
                        + "java.lang.IllegalArgumentException: bad id: -1\\s+at demo.ExampleApplication");
    }
}
