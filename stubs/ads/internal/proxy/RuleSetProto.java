// Stand-in for the ad SDK's internal type.
package ads.internal.proxy;

public class RuleSetProto {
    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        public void setMode(int mode) {
        }

        public void addEntry(Entry entry) {
        }

        public RuleSetProto build() {
            return new RuleSetProto();
        }
    }

    public static class Entry {
        public static Entry.Builder newBuilder() {
            return new Entry.Builder();
        }

        public static class Builder {
            public void setType(RuleConstants.Type type) {
            }

            public void setKey(String key) {
            }

            public void setValue(String value) {
            }

            public void setFlags(int flags) {
            }

            public Entry build() {
                return new Entry();
            }
        }
    }
}
