package net.ixrino;

/**
 * @Description 网络类型
 */
public enum NetworkType {
    /**
     * Constant order is not by generation: wifi sits between 3G and 4G.
     */
    unReachable,//无网络
    moblie2G,
    moblie3G,
    wifi,
    moblie4G,
    moblie5G,
    moblieOther,//手机其他网络
    ;
}
