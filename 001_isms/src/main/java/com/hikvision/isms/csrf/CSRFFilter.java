/*
 * Rejects a request with HTTP 406 when the host in its Referer header, or in Origin when Referer
 * is empty, is not accepted by CSRFManage.checkHost. The three-argument doFilter does the check
 * and forwards only when a chain is given. The two-argument form passes a null chain and reports
 * pass or fail by reading back the response status, which is how SecurityFilter runs it in
 * sequence. errorCode is static, so the value set by the last initialised instance is the one used
 * everywhere, including CSRFManage's logging.
 */
package com.hikvision.isms.csrf;

import com.hikvision.isms.commons.util.StringUtils;
import com.hikvision.isms.multifilter.MultipleFilter;

import java.io.IOException;
import java.net.URI;

import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import log.HikLog;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * CSRF防护过滤器，校验请求Referer中的主机是否在白名单中，不在白名单中则返回406。
 */
public class CSRFFilter implements MultipleFilter {
    private static final Logger logger = LoggerFactory.getLogger(CSRFFilter.class);
    /**
     * 错误码自定义模块
     */
    static String errorCode = "0x00012001";

    @Override
    public void init(FilterConfig filterConfig) throws ServletException {
        // A blank or missing errorCode parameter keeps the current value.
        if (StringUtils.isNotBlank(filterConfig.getInitParameter("errorCode"))) {
            errorCode = filterConfig.getInitParameter("errorCode");
        }
    }

    @Override
    public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain chain)
            throws IOException, ServletException {
        HttpServletRequest request = (HttpServletRequest) servletRequest;
        HttpServletResponse response = (HttpServletResponse) servletResponse;
        String referer = request.getHeader("Referer");
        logger.debug(HikLog.toLog(HikLog.message("do filter.", "refere", "server name")), referer, request.getServerName());
        //referer缺失时取origin校验
        String source = referer;
        if (StringUtils.isEmpty(source)) {
            source = request.getHeader("Origin");
        }
        //未解析到referer及origin，或者系统属性olphin为swimming时放行,进行下一级过滤器
        boolean isValid = true;
        if (!StringUtils.isEmpty(source)
                && !"swimming".equals(System.getProperty("olphin"))) {
            isValid = CSRFManage.checkHost(getHost(source));
        }
        if (isValid) {
            // Null when called through the two-argument doFilter, where passing just means leaving
            // the response untouched.
            if (chain != null) {
                chain.doFilter(request, servletResponse);
            }
        } else {
            response.setContentType("text/html;charset=UTF-8");
            response.setCharacterEncoding("UTF-8");
            response.getWriter().print(
                    "The HTTP request is not acceptable for the requested resource.");
            // The 406 status is what the two-argument doFilter reads back to report rejection.
            response.setStatus(HttpServletResponse.SC_NOT_ACCEPTABLE);
        }
        logger.debug(HikLog.toLog("do filter finish."));
    }

    @Override
    public void destroy() {
    }

    /**
     * 获取referer的域名,从http://ip:port的ip:port中提取ip，referer来自http请求的Referer header域
     *
     * @param referer http请求Referer字符串
     * @return 主机名，解析失败时为空字符串
     */
    private String getHost(String referer) {
        String host = "";
        try {
            // A malformed value makes the constructor throw, and the catch logs it and keeps the
            // empty default. URI.getHost returns null when the reference has no authority, such as
            // a bare path.
            URI effectiveURI = new URI(referer);
            host = effectiveURI.getHost();
        } catch (Throwable th) {
            logger.warn(HikLog.toLog(errorCode, "get host error."), th);
        }
        return host;
    }

    @Override
    public boolean doFilter(ServletRequest request, ServletResponse resp)
            throws IOException, ServletException {
        // A null chain means only the check runs, and the caller decides whether to continue.
        doFilter(request, resp, null);
        return ((HttpServletResponse) resp).getStatus() != HttpServletResponse.SC_NOT_ACCEPTABLE;
    }

}
