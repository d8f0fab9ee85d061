/*
 * Accepts a request only when its method, lower-cased, is in an allowed set; otherwise it writes a
 * plain message and sets HTTP 405. The set holds get and post plus any comma-separated methods
 * from the allowMethod init parameter. The parameter can only add methods, never remove get or
 * post. The two-argument doFilter runs the check without a chain and reports failure by reading
 * back the 405 status.
 */
package com.hikvision.isms.httpverb.filter;

import com.hikvision.isms.multifilter.MultipleFilter;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 对http请求的method限制
 *
 */
public class HttpMethodFilter implements MultipleFilter {
    private static final String DEFAULT_METHOD = "get,post";
    private static final String INIT_PARAM_KEY = "allowMethod";
    /**
     * 将请求method转为小写后判断是否服务允许的method
     */
    private Set<String> methodSet = new HashSet<>();


    @Override
    public void init(FilterConfig filterConfig) throws ServletException {
        //默认允许post与get
        methodSet.addAll(Arrays.asList(DEFAULT_METHOD.split(",")));
        String allowMethod = filterConfig.getInitParameter(INIT_PARAM_KEY);
        if (allowMethod != null) {
            // Lower-casing here and in doFilter makes the match case-insensitive:
            // allowMethod=PUT,Delete admits both PUT and DELETE requests. Entries are not trimmed,
            // so a space after a comma stays in the entry.
            methodSet.addAll(Arrays.asList(allowMethod.toLowerCase().split(",")));
        }
    }

    @Override
    public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse,
                         FilterChain filterChain) throws IOException, ServletException {
        HttpServletRequest request = (HttpServletRequest) servletRequest;
        HttpServletResponse response = (HttpServletResponse) servletResponse;
        String method = request.getMethod();
        // A null method is rejected the same way as an unlisted one.
        if (method != null && methodSet.contains(method.toLowerCase())) {
            if (filterChain != null) {
                filterChain.doFilter(request, response);
            }
        } else {
            //request method不被支持,返回405 http status code
            response.setContentType("text/html;charset=UTF-8");
            response.setCharacterEncoding("UTF-8");
            response.getWriter().print("The specified HTTP method is not allowed for the requested resource.");
            // This status is what the two-argument doFilter checks to report rejection.
            response.setStatus(HttpServletResponse.SC_METHOD_NOT_ALLOWED);
        }
    }

    @Override
    public boolean doFilter(ServletRequest request, ServletResponse resp)
            throws IOException, ServletException {
        doFilter(request, resp, null);
        return ((HttpServletResponse) resp).getStatus() != HttpServletResponse.SC_METHOD_NOT_ALLOWED;
    }

    @Override
    public void destroy() {
    }

}
