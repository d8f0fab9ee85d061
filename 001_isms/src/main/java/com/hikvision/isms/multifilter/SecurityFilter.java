/*
 * Runs HttpMethodFilter, CSRFFilter and XssFilter in that order through their two-argument
 * doFilter, and forwards the request down the container chain once, only when all of them pass.
 * The first filter that fails stops the run, and since it has already written its error response,
 * this filter just returns. Before the run, the incoming request is stored in a per-thread slot
 * exposed by RequestProto(). Whatever the slot holds afterwards is what goes down the chain, and
 * the slot is cleared in every case.
 */
package com.hikvision.isms.multifilter;

import com.hikvision.isms.csrf.CSRFFilter;
import com.hikvision.isms.httpverb.filter.HttpMethodFilter;
import com.hikvision.isms.xss.filter.XssFilter;

import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

/**
 * web安全过滤器,功能过滤器组合
 * <p/>混合功能过滤器，按顺序依次执行，组成安全过滤器。
 * <p/>1. method 过滤器:限定请求method。
 * <p/>2. csrf 过滤器:全局防CSRF攻击(Cross-Site Request Forgery)过滤器，对请求header进行referer头域检测。
 * <p/>3. xss 过滤器:Cross Site Scripting跨站脚本攻击。
 *
 */
public class SecurityFilter implements Filter {
    /**
     * 过滤器容器
     */
    protected Set<MultipleFilter> filters = new LinkedHashSet<>();

    private static ThreadLocal<ServletRequest> requestProto = new ThreadLocal<>();

    /**
     * 返回request备份，对request修改只能后续过滤器生效
     *
     * @return 当前线程的request备份
     */
    public static ThreadLocal<ServletRequest> RequestProto() {
        return requestProto;
    }


    @Override
    public void init(FilterConfig filterConfig) throws ServletException {
        initFilters(filterConfig);
    }

    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
            throws IOException, ServletException {
        requestProto.set(request);
        ServletRequest req;
        try {
            // LinkedHashSet keeps insertion order, so filters run in the order initFilters adds
            // them.
            for (MultipleFilter filter : filters) {
                //不通过,不进行下一个过滤器。通过返回true
                if (!filter.doFilter(request, response)) {
                    return;
                }
            }
            //所有过滤器处理完毕，传递到chain
            req = SecurityFilter.requestProto.get();
        } finally {
            // 拒绝或异常时也清除,线程池中的线程不保留旧request
            SecurityFilter.requestProto.remove();
        }
        // Runs after the slot has been cleared; req holds the value read just before removal.
        chain.doFilter(req, response);
    }


    @Override
    public void destroy() {
        for (MultipleFilter filter : filters) {
            filter.destroy();
        }

    }

    /**
     * 重置过滤器
     *
     * @param filterConfig 初始参数配置
     * @throws ServletException
     */
    protected void initFilters(FilterConfig filterConfig) throws ServletException {
        // Clearing first keeps a repeated call from running filters twice. Every filter receives
        // the same FilterConfig, so all of them read their init parameters from one source.
        filters.clear();
        MultipleFilter filter = null;

        filter = new HttpMethodFilter();
        filter.init(filterConfig);
        filters.add(filter);

        filter = new CSRFFilter();
        filter.init(filterConfig);
        filters.add(filter);
        filter = new XssFilter();
        filter.init(filterConfig);
        filters.add(filter);


    }
}
