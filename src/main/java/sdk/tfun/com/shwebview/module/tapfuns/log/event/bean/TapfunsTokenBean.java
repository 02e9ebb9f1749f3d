/*
 * Plain field holder for a tracking token, its identifier, and its obtain and expiry times.
 */
package sdk.tfun.com.shwebview.module.tapfuns.log.event.bean;

/**
 * 打点 token, 时间均为秒
 */
public class TapfunsTokenBean {
    public String uuid;
    public String token;
    public long expiredTime;
    public long obtainTime;
}
