package cn.evledex.net.http.data;

/**
 * A parsed response.
 */
public interface ResultData {
}
