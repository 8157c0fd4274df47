// Stand-in for the ad SDK's internal type.
package ads.sdk.identifier;

import java.io.IOException;

public class IdentifierClient {
    public Info getInfo() throws IOException {
        return new Info();
    }

    public static class Info {
        public String id;
    }
}
