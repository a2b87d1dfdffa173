/*
 * Around advice for every method annotated with LogInterceptor: it builds one access-log line from
 * client address, request URI and start time, runs the target, then appends elapsed milliseconds
 * and response status before passing the line to LogUtil.aspect. If the target throws, the call
 * arguments and the exception go to LogUtil instead, and the same exception is rethrown to the
 * caller.
 */
package cn.dralatia.common.log;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.springframework.stereotype.Component;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

@Aspect
@Component
public class LogAspect {

    @Pointcut("@annotation(cn.dralatia.common.log.LogInterceptor)")
    public void LogInterceptor() {
    }

    @Around("LogInterceptor()")
    public Object doAround(ProceedingJoinPoint joinPoint) throws Throwable {

        Object returnValue = null;
        Object[] args = joinPoint.getArgs();
        Long startTime = System.currentTimeMillis();
        String line = "";
        // Request and response are taken from the current thread's request attributes, so the
        // advice expects to run inside a servlet request thread.
        HttpServletRequest request = ((ServletRequestAttributes)RequestContextHolder.getRequestAttributes()).getRequest();
        HttpServletResponse response = ((ServletRequestAttributes)RequestContextHolder.getRequestAttributes()).getResponse();
        // When the x-forwarded-for header is present, its raw value is logged in place of the
        // socket address.
        if (request.getHeader("x-forwarded-for") == null)
            line += request.getRemoteAddr();
        else
            line += request.getHeader("x-forwarded-for");
        line += " ";
        line += request.getRequestURI();
        line += " ";
        // The English locale keeps the month abbreviation the same whatever the server's default
        // locale is.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MMM/yyyy:HH:mm:ss Z", Locale.ENGLISH);
        line += simpleDateFormat.format(new Date());

        try {
            //执行目标方法
            returnValue = joinPoint.proceed(args);
            Long costTime = System.currentTimeMillis() -startTime;
            line += " ";
            line += costTime;
            line += " ";
            // The status is read after proceed, so it shows whatever the target set.
            line += response.getStatus();
            LogUtil.aspect(line);
        } catch (Throwable e) {
            // A thrown exception is logged with the call arguments, then rethrown to the caller.
            LogUtil.aspect("请到异常日志中查看异常，Method Param ,{0}", Arrays.asList(args));
            LogUtil.error(e);
            throw e;
        }
        return returnValue;
    }
}
