/*
 * Renders a RuleSet as text by building a RuleSetProto from it and returning that message's
 * toString.
 */
package ads.internal.proxy;

import java.util.Objects;

public final class RuleSetStringifier {
    public RuleSet ruleSet;

    public RuleSetStringifier(RuleSet ruleSet) {
        this.ruleSet = ruleSet;
    }

    public final String toString() {
        RuleSetProto.Builder builder = RuleSetProto.newBuilder();
        Objects.requireNonNull(this.ruleSet);
        builder.setMode(0);
        // Each rule becomes one entry, in list order, carrying its key and value. Mode, entry type
        // and flags are fixed at 0, DEFAULT and 0 whatever the rule holds.
        for (RuleSet.Rule rule : this.ruleSet.rules) {
            RuleSetProto.Entry.Builder entryBuilder = RuleSetProto.Entry.newBuilder();
            Objects.requireNonNull(rule);
            entryBuilder.setType(RuleConstants.Type.DEFAULT);
            entryBuilder.setKey(rule.getKey());
            entryBuilder.setValue(rule.getValue());
            entryBuilder.setFlags(0);
            builder.addEntry(entryBuilder.build());
        }
        return builder.build().toString();
    }
}
