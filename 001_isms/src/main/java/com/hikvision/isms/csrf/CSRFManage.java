/*
 * Decides whether a host is whitelisted, using WhilteIPListCache and refilling it from the BIC
 * service node list. checkHost consults the cache first. Only on a miss does it fetch the full
 * list over HTTP and reload the cache before checking once more, so each lookup of an unknown host
 * costs one remote call. getWhiteIps builds its URL from ConfigLoader.bicCoreAddress plus a fixed
 * path and flattens the nested response into a set of host strings.
 */
package com.hikvision.isms.csrf;

import com.fasterxml.jackson.core.type.TypeReference;
import com.hikvision.isms.commons.util.StringUtils;
import com.hikvision.isms.util.ConfigLoader;
import com.hikvision.isms.util.HttpUtil;
import com.hikvision.isms.util.WhilteIPListCache;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import log.HikLog;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 防跨域管理类，维护并校验CSRF主机白名单。
 */
public class CSRFManage {
    private static final Logger logger = LoggerFactory.getLogger(CSRFManage.class);
    /**
     * Appended to ConfigLoader.bicCoreAddress to form the request URL.
     */
    private static final String BIC_MD_URI = "/svrService/v1/serviceNodes/netdomains";

    /**
     * 检查主机是否在白名单中，缓存中不存在时从bic重新加载白名单后再检查。
     *
     * @param host referer中解析出的主机
     */
    public static boolean checkHost(String host) {
        if (WhilteIPListCache.hasHost(host)) {
            return true;
        } else {
            // The set passed here is empty when the fetch threw an IOException or returned a
            // non-zero code.
            WhilteIPListCache.reloadCache(getWhiteIps());
            return WhilteIPListCache.hasHost(host);
        }
    }

    /**
     * 访问bic获取各服务节点启用的地址，优先取域名，域名为空时取ip
     *
     * @return 白名单主机集合，获取失败时为空集合
     */
    public static Set<String> getWhiteIps() {
        StringBuilder bicUrl = new StringBuilder(ConfigLoader.bicCoreAddress);
        bicUrl.append(BIC_MD_URI);
        logger.debug(HikLog.toLog(HikLog.message("get white ips from bic.", "bic url"))
                , bicUrl.toString());
        Set<String> hostSet = new HashSet<>();
        try {
            WhiteIpsResponse response = HttpUtil.getInstance().doGet(bicUrl.toString()
                    , new TypeReference<WhiteIpsResponse>() {
                    }
            );
            // Only code "0" counts as success; any other code is logged with the returned message
            // and yields an empty set.
            if ("0".equals(response.getCode())) {
                Map<String, Object> data = response.getData();
                // Expected shape: data.list is a list of service nodes, each with an address list
                // of maps carrying state, domainName and ip. A missing list or address key is
                // skipped rather than failing.
                List<Map<String, Object>> serviceNodeList = (ArrayList) data.get("list");
                //服务有配置ip地址列表
                if (serviceNodeList != null) {
                    for (Map<String, Object> serviceNodeMap : serviceNodeList) {
                        List<Map<String, Object>> addressList = (ArrayList) serviceNodeMap.get("address");
                        //地址列表存在
                        if (addressList != null) {
                            for (Map<String, Object> addressMap : addressList) {
                                //没有状态字段，或者enable状态字段
                                if (addressMap.containsKey("state")
                                        && !"enable".equals(addressMap.get("state").toString().toLowerCase())){
                                    continue;
                                }
                                // domainName wins over ip, so an entry with both contributes only
                                // its domain name, and a Referer naming that ip will not match it.
                                String host = (String) addressMap.get("domainName");
                                if (StringUtils.isBlank(host)) {
                                    host = (String) addressMap.get("ip");
                                }
                                // Duplicates across nodes collapse in the HashSet. When both
                                // fields are blank, the ip value is still added as it is.
                                hostSet.add(host);
                            }
                        }
                    }
                }
            } else {
                logger.warn(HikLog.toLog(response.getCode(), HikLog.message("get white ips error."
                        , "msg", "bic url")), response.getMsg(), bicUrl.toString());
            }
        } catch (IOException e) {
            // Only IOException is caught here; other exceptions propagate to the caller of
            // checkHost.
            logger.warn(HikLog.toLog(CSRFFilter.errorCode, HikLog.message("get white ips error."
                    , "bic url")), bicUrl.toString(), e);
        }
        return hostSet;
    }

}
