/*
 * Boots the example app with MockMvc and captures console output, then checks the lines written to
 * the aspect and exception logs. One test checks that the access line holds the client, the
 * request URI, the timestamp, the cost and the status. The other checks that a failing handler is
 * logged with its parameters and stack trace, and that its exception still reaches the caller.
 */
package demo;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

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
    void accessLineNamesClientUriTimeCostAndStatus(CapturedOutput out) throws Exception {
        // The expected timestamp is fixed only down to the hour, with English month names, in the
        // dd/MMM/yyyy:HH: layout; the regex matches the minutes, seconds and zone.
        String hour = new SimpleDateFormat("dd/MMM/yyyy:HH:", Locale.ENGLISH).format(new Date());
        mvc.perform(get("/hello/bob")).andExpect(content().string("hello bob"));
        assertThat(out).containsPattern("aspectLog\\s+: 127\\.0\\.0\\.1 /hello/bob "
                + hour + "\\d\\d:\\d\\d [+-]\\d{4} \\d+ 200\\R");

        // When x-forwarded-for is set, its whole value takes the client field, including the comma
        // and the second address.
        mvc.perform(get("/hello/bob").header("x-forwarded-for", "198.51.100.7, 127.0.0.1"));
        assertThat(out).contains(": 198.51.100.7, 127.0.0.1 /hello/bob ");
    }

    @Test
    void failureIsLoggedAndRethrown(CapturedOutput out){
        // MockMvc wraps the handler's exception, so the test checks the root cause instead of the
        // thrown type.
        assertThatThrownBy(() -> mvc.perform(get("/square/-3")))
                .hasRootCauseInstanceOf(IllegalArgumentException.class);
        // The aspect line should list the arguments as [-3], and the exception log should give the
        // message followed by a stack trace running through the example app.
        assertThat(out).containsPattern("aspectLog\\s+: .*Method Param ,\\[-3\\]")
                .containsPattern("exceptionLog\\s+: negative: -3\\s+"
                        + "java.lang.IllegalArgumentException: negative: -3\\s+at demo.ExampleApplication");
    }
}
