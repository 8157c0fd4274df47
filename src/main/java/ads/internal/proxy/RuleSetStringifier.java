package ads.internal.proxy;

import com.google.android.gms.internal.zzfhu;

import java.util.Objects;

public final class RuleSetStringifier {
    public RuleSet ruleSet;

    public RuleSetStringifier(RuleSet ruleSet2) {
        this.ruleSet = ruleSet2;
    }

    /**
     * Builds the proto with mode 0 and one DEFAULT entry per rule, in iteration order, with flags
     * 0. A null rule set or rule throws NullPointerException.
     */
    public final String toString() {
        RuleSet ruleSet2 = this.ruleSet;
        RuleSetProto.Builder builder = RuleSetProto.newBuilder();
        Objects.requireNonNull(ruleSet2);
        builder.setMode(0);
        for (RuleSet.Rule rule : ruleSet2.rules) {
            RuleSetProto.Entry.Builder entryBuilder = RuleSetProto.Entry.newBuilder();
            Objects.requireNonNull(rule);
            entryBuilder.setType(RuleConstants.Type.DEFAULT);
            entryBuilder.setKey(rule.getKey());
            entryBuilder.setValue(rule.getValue());
            entryBuilder.setFlags(0);
            builder.addEntry((RuleSetProto.Entry) ((zzfhu) entryBuilder.zzczx()));
        }
        return ((RuleSetProto) ((zzfhu) builder.zzczx())).toString();
    }
}
