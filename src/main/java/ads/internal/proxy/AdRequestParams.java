/*
 * Mutable holder for the parts of one ad request, such as publisher and content details, location,
 * extras, targeting and mediation data, with each field assigned directly.
 */
package ads.internal.proxy;

import android.location.Location;
import android.os.Bundle;

import ads.sdk.identifier.IdentifierClient;

import com.google.android.gms.common.internal.Hide;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

@SdkInternal
@Hide
public final class AdRequestParams {
    public PublisherInfo publisherInfo;
    public String contentUrl;
    public Bundle extras;
    public Location location;
    public Bundle mediationExtras;
    public String contentId;
    public MediationProvider mediationProvider;
    public IdentifierClient.Info adOptions;
    public AdTargeting targeting;

    /**
     * Keywords and json start as empty containers rather than null, so callers can add to them at
     * once.
     */
    public List<String> keywords = new ArrayList<>();
    public JSONObject json = new JSONObject();
    public boolean testMode;
}
