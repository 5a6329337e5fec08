package com.cs.statistic.beans;

/**
 * One upload option: 3 immediately always, 0 care switch, 1 with location. The value is sent
 * along with the record as given.
 */
public class OptionBean {
    public int mOptionID;
    /**
     * This is a Boolean or a String, set by the constructors and sent as its String.valueOf text.
     */
    public Object mValue;

    public OptionBean(int optionID, boolean value) {
        this.mOptionID = optionID;
        this.mValue = value;
    }

    public OptionBean(int optionID, String value) {
        this.mOptionID = optionID;
        this.mValue = value;
    }
}
