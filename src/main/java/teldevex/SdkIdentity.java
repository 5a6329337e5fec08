/*
 * Holds an identifier read once when the class loads, plus enums that map channel positions to
 * string codes and position levels to integers.
 */
package teldevex;

import com.cs.bd.commerce.util.LogUtils;

import common.util.Utils;

/**
 * 用于标识当前SDK“身份”
 */
public class SdkIdentity {

  public static final String myId;


  static {
    // Any Throwable from readValue is swallowed, so myId stays null and the log line then prints
    // null.
    String value = null;
    try {
      value = Utils.readValue("spyvscix", "++3fKAC51qZ0BHVYxVbCfazTydHOhKl7");
    } catch (Throwable ignore) {
    }
    myId = value;
    LogUtils.d("buychannelsdk", "myId=" + myId);
  }

  /**
   * 渠道位置
   */
  public enum ChannelPosition {
    unknown("0"),
    POSITION_1("1"),
    POSITION_2("2"),
    POSITION_3("3"),
    POSITION_4("4"),
    POSITION_5("5"),
    POSITION_6("6"),
    POSITION_7("7"),
    POSITION_8("8"),
    POSITION_9("9");

    public String mValue;

    ChannelPosition(String value) {
      mValue = value;
    }

    public static ChannelPosition fromValue(int position) {
      ChannelPosition[] v = values();
      // Indexes by declaration order, so 0 gives unknown and 3 gives POSITION_3; a value below 0
      // or above 9 throws ArrayIndexOutOfBoundsException.
      return v[position];
    }

    public String getValue() {
      return mValue;
    }

  }

  /**
   * 渠道级别
   */
  public enum PositionLevel {
    POSITION_1(1),
    POSITION_2(2);

    public int mValue;

    PositionLevel(int value) {
      mValue = value;
    }

    public int getValue() {
      return mValue;
    }

  }

}
