/*
 * Spring-managed AspectJ aspect that wraps methods carrying either of two marker annotations and
 * writes log lines through LogUtil. The first advice builds an access-log line from the client
 * address, a request path, a timestamp, the elapsed milliseconds and the response status. It
 * rebuilds that path from the context path plus the first RequestMapping value of the class and
 * then of the method. The second advice records only the qualified method name and its duration.
 * On failure, both advices log the arguments and the exception, then rethrow it.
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
import org.aspectj.lang.reflect.MethodSignature;
import org.springframework.core.annotation.AnnotationUtils;
import org.springframework.stereotype.Component;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

@Aspect
@Component
public class LogAspect {
    /**
     * 定义拦截规则：使用LogInterceptor注解的方法
     */
    @Pointcut("@annotation(cn.dralatia.common.log.LogInterceptor)")
    public void LogInterceptor() {
    }

    /**
     * 定义拦截规则：使用LogInterceptorForMethod注解的方法
     */
    @Pointcut("@annotation(cn.dralatia.common.log.LogInterceptorForMethod)")
    public void LogInterceptorForMethod() {
    }

    @Around("LogInterceptor()")
    public Object doAround(ProceedingJoinPoint joinPoint) throws Throwable {
        Object returnValue = null;
        Object[] args = joinPoint.getArgs();
        Long startTime = System.currentTimeMillis();
        String line = "";
        String uri = "";
        // Relies on running inside a servlet request, where RequestContextHolder has request
        // attributes bound to the current thread.
        HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes()).getRequest();
        HttpServletResponse response = ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes()).getResponse();
        // A proxy-supplied x-forwarded-for header takes priority over the socket address and is
        // copied as-is, so it may hold several comma-separated addresses.
        if (request.getHeader("x-forwarded-for") == null) {
            line += request.getRemoteAddr();
        } else {
            line += request.getHeader("x-forwarded-for");
        }
        // 使用反射获取method的请求路径
        MethodSignature signature = (MethodSignature) joinPoint.getSignature();
        RequestMapping methodAnnotation = AnnotationUtils.getAnnotation(signature.getMethod(), RequestMapping.class);
        RequestMapping classAnnotation = AnnotationUtils.getAnnotation(signature.getDeclaringType(), RequestMapping.class);

        // Starts from the context path, e.g. "/app", or "" when the app has none.
        uri = request.getContextPath();

        // Only the first mapping value is used; splitting on "/" yields empty pieces for leading,
        // trailing or doubled slashes, which are skipped, so "/api/user/" adds "/api/user".
        if (null != classAnnotation && classAnnotation.value().length > 0) {
            String[] classValue = classAnnotation.value()[0].split("/");
            if (null != classValue) {
                for (String c : classValue) {
                    if (c.equals("/") || c.length() == 0) {
                        continue;
                    }
                    uri += "/" + c;
                }
            }
        }
        // Method segments follow the class ones, e.g. context "/app", class "/api/user" and method
        // "/list" give "/app/api/user/list".
        if (null != methodAnnotation && methodAnnotation.value().length > 0) {
            String[] methodValue = methodAnnotation.value()[0].split("/");

            if (null != methodValue) {
                for (String m : methodValue) {
                    if (m.equals("/") || m.length() == 0) {
                        continue;
                    }
                    uri += "/" + m;
                }
            }
        }
        line += " " + uri;
        // A fresh formatter each call avoids sharing SimpleDateFormat across threads; English
        // locale keeps month abbreviations independent of the server locale.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MMM/yyyy:HH:mm:ss Z", Locale.ENGLISH);
        line += " " + simpleDateFormat.format(new Date());

        try {
            returnValue = joinPoint.proceed(args);
            // The elapsed time starts before header and path work, so it covers that work as well
            // as the target method.
            Long costTime = System.currentTimeMillis() - startTime;
            line += " " + costTime + " " + response.getStatus();
            // The access line is written only when the target returns normally; on an exception
            // the catch block logs instead.
            LogUtil.aspect(line);
            return returnValue;
        } catch (Throwable e) {
            String MethodName = signature.getDeclaringTypeName() + "." + signature.getName();
            LogUtil.aspect("请到异常日志中查看异常，MethodName, {0},Method Param ,{1}", MethodName, Arrays.asList(args));
            LogUtil.error(MethodName + "\n" + e);
            // Rethrowing keeps the caller's view of the failure unchanged.
            throw e;
        }
    }

    /**
     * 方法调用耗时日志记录
     */
    @Around("LogInterceptorForMethod()")
    public Object doAround2(ProceedingJoinPoint joinPoint) throws Throwable {
        Object returnValue = null;
        Object[] args = joinPoint.getArgs();
        MethodSignature signature = (MethodSignature) joinPoint.getSignature();
        String MethodName = signature.getDeclaringTypeName() + "." + signature.getName();
        Long startTime = System.currentTimeMillis();
        try {
            // Duration is logged only after a normal return; a thrown exception skips the timing
            // line.
            returnValue = joinPoint.proceed(args);
        } catch (Throwable e) {
            LogUtil.aspect("请到异常日志中查看异常，Method Param ,{0}", Arrays.asList(args));
            LogUtil.error(MethodName + "\n" + e);
            throw e;
        }
        long endTime = System.currentTimeMillis();
        LogUtil.aspect("   {0}  ,{1}ms", MethodName, endTime - startTime);
        return returnValue;
    }


}
