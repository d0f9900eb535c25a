package unnamed;

/**
 * Result sink for Weibo requests; the default implementation ignores every result.
 */
public class WeiboResultListener {
	/**
	 * 执行结果
	 * 
	 * @param success 是否成功
	 * @param errMsg 错误信息
	 * @param data 结果数据
	 */
	public void onResult(boolean success, String errMsg, Object data) {
	}
}
