/*
 * Holds a tag and four attribution fields, each set once in the constructor and never checked for
 * null.
 */
package model;

public class UserTagInfo {

    public final String tag;
    public final String source;
    public final String medium;
    public final String campaign;
    public final String content;

    public UserTagInfo(String tag, String source, String medium, String campaign, String content) {
        this.tag = tag;
        this.source = source;
        this.medium = medium;
        this.campaign = campaign;
        this.content = content;
    }
}
