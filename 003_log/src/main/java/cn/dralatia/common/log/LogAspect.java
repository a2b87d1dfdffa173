/*
 * Spring AOP aspect that wraps methods carrying either of two annotations and writes timing lines
 * through LogUtil. For the request-level annotation it builds an access-log style line from the
 * current servlet request and response: client address, URI, timestamp, elapsed milliseconds and
 * status. The method-level annotation logs only the qualified method name and its duration. On
 * failure, both log the arguments and the throwable, then rethrow it.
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
import org.springframework.stereotype.Component;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

@Aspect
@Component
public class LogAspect {

    @Pointcut("@annotation(cn.dralatia.common.log.LogInterceptor)")
    public void LogInterceptor(){

    }

    @Pointcut("@annotation(cn.dralatia.common.log.LogInterceptorForMethod)")
    public void LogInterceptorForMethod(){

    }
    @Around("LogInterceptor()")
    public Object doAround(ProceedingJoinPoint joinPoint)throws Throwable{
        Object returnValue=null;
        Object[] args=joinPoint.getArgs();
        Long startTime=System.currentTimeMillis();
        String line="";
        // Requires a request bound to the current thread; outside a web request the attributes are
        // null and this cast chain fails before the target runs.
        HttpServletRequest request=((ServletRequestAttributes)RequestContextHolder.getRequestAttributes()).getRequest();
        HttpServletResponse response=((ServletRequestAttributes)RequestContextHolder.getRequestAttributes()).getResponse();
        // A proxy-supplied forwarded header wins over the socket address, and its whole value is
        // written as-is, possibly several comma-separated addresses.
        if ( request.getHeader("x-forwarded-for") == null ) {
            line=line+request.getRemoteAddr();
        }else{
            line=line + request.getHeader("x-forwarded-for");
        }
        line=line+" "+request.getRequestURI();
        // A new formatter is created for each call because SimpleDateFormat is not thread-safe.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MMM/yyyy:HH:mm:ss Z", Locale.ENGLISH);
        line=line + " "+simpleDateFormat.format(new Date());
        try {
            returnValue = joinPoint.proceed(args);

            Long costTime=System.currentTimeMillis()-startTime;
            // Status is read after proceed, so it reflects what the handler set.
            line=line + " "+costTime+" "+response.getStatus();
            LogUtil.aspect(line);

        }catch (Throwable e){
            // Only the arguments are logged here, not the partly built line; rethrowing keeps the
            // caller's exception behaviour unchanged.
            LogUtil.aspect("请到异常日志中查看异常，Method Param ,{0}",Arrays.asList(args));
            LogUtil.error(e);
            throw e;
        }
        return returnValue;
    }
    @Around("LogInterceptorForMethod()")
    public Object doAround2(ProceedingJoinPoint joinPoint) throws Throwable{
        Object returnValue=null;
        Object[] args=joinPoint.getArgs();
        Long startTime=System.currentTimeMillis();
        try{
            returnValue = joinPoint.proceed(args);
        }catch (Throwable e){
            LogUtil.aspect("请到异常日志中查看异常，Method Param ,{0}",Arrays.asList(args));
            LogUtil.error(e);
            throw e;
        }
        long endTime=System.currentTimeMillis();
        MethodSignature signature=(MethodSignature)joinPoint.getSignature();
        String MethodName=signature.getDeclaringTypeName()+ "."+signature.getName();
        // The method name is the declaring type name plus the method name.
        LogUtil.aspect("   {0}  ,{1}ms",MethodName,endTime-startTime);
        return returnValue;


    }
}
