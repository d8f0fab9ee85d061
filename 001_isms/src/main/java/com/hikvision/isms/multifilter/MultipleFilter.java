package com.hikvision.isms.multifilter;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

/**
 * 过滤器接口
 *   doFilter()操作请求参数
 *
 */
public interface MultipleFilter extends Filter {

    /**
     * 处理过滤方法
     *
     * @param req 请求
     * @param resp 响应
     * @return 通过返回true，不通过返回false
     */
    boolean doFilter(ServletRequest req, ServletResponse resp) throws IOException, ServletException;
}
