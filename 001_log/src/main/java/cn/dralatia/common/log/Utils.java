/*
 * Looks up one key in the classpath resource logName.properties and reloads the file on every
 * call. A missing key gives null; an IOException is logged and gives an empty string.
 */
package cn.dralatia.common.log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class Utils {

    private static Log log = LogFactory.getLog(Utils.class);

    public static String getlogNameInfo(String name){
        try (InputStream in = Utils.class.getClassLoader().getResourceAsStream("logName.properties")) {
            Properties prop = new Properties();
            prop.load(in);
            return prop.getProperty(name);
        } catch (IOException e) {
            log.error(e);
            return "";
        }
    }
}
