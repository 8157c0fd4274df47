// Stand-in for the ad SDK's internal type.
package ads.internal.proxy;

import java.util.List;

public class RuleSet {
    public List<Rule> rules;

    public interface Rule {
        String getKey();

        String getValue();
    }
}
