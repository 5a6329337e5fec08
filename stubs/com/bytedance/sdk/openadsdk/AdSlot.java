package com.bytedance.sdk.openadsdk;

/**
 * Stand-in for the Bytedance Pangle SDK: the description of one ad request.
 */
public class AdSlot {
    public final String codeId;

    private AdSlot(String codeId) {
        this.codeId = codeId;
    }

    public static class Builder {
        private String codeId;

        public Builder setCodeId(String codeId) {
            this.codeId = codeId;
            return this;
        }

        public AdSlot build() {
            return new AdSlot(codeId);
        }
    }
}
