package client;

/**
 * 客户端最终调用的API
 */
public interface logTrackingApi {
    /**
     * 发布日志
     *
     */
    void publish();
}
