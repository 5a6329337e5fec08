/*
 * Mutable record passed to uploadStatistic670; Upload45Task fills in only name and count.
 */
package teldevex.stats;

/**
 * 渠道信息
 */
public class ChannelInfo {
	public String name;
	public String type;
	public int count;
	// 额外信息
	public String extra;
}
