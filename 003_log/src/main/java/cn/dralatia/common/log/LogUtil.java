package cn.dralatia.common.log;

import java.text.MessageFormat;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Writes to two logs: the aspect log and the exception log.
 */
public class LogUtil {

    private static Log aspectLog = LogFactory.getLog("aspectLog");
    private static Log errorLog = LogFactory.getLog("exceptionLog");

    /**
     * Writes the text as given when there are no arguments, else the {0} pattern filled with them.
     */
    public static void aspect(String pattern, Object... args){
        aspectLog.info(args.length == 0 ? pattern : MessageFormat.format(pattern, args));
    }

    public static void error(Throwable e){
        errorLog.error(e.getMessage(), e);
    }
}
