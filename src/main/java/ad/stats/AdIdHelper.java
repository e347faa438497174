package ad.stats;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Process-wide ids for ad stats and the show cache: one session id per process, a secId per
 * placement, and per placement a show position with the show id created for it.
 */
public class AdIdHelper {

    private static final String VOID = "void";

    private final String sessionId = UUID.randomUUID().toString();
    private final Map<String, String> secIds = new ConcurrentHashMap<>();
    private final Map<String, Integer> positions = new ConcurrentHashMap<>();
    private final Map<String, String> adShowIds = new ConcurrentHashMap<>();
    private volatile String currentSecId;

    private AdIdHelper() {
    }

    private static class SingletonHolder {
        private static final AdIdHelper instance = new AdIdHelper();
    }

    public static AdIdHelper getInstance() {
        return SingletonHolder.instance;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getAdSessionId() {
        return sessionId;
    }

    /**
     * The secId last handed out by getSecId; a new one if none was yet.
     */
    public String getCurrentSecId() {
        if (currentSecId == null) {
            currentSecId = UUID.randomUUID().toString();
        }
        return currentSecId;
    }

    /**
     * One secId per placement for the whole process; it becomes the current one.
     */
    public String getSecId(String placementId) {
        String secId = secIds.computeIfAbsent(String.valueOf(placementId), k -> UUID.randomUUID().toString());
        currentSecId = secId;
        return secId;
    }

    /**
     * A new show of the placement: its position goes up by one and the show id made from secId and
     * that position is kept for getAdShowId.
     */
    public String createAdShowId(String placementId, String secId) {
        String key = String.valueOf(placementId);
        int position = positions.merge(key, 1, Integer::sum);
        String adShowId = secId + "_" + position;
        adShowIds.put(key + "#" + position, adShowId);
        return adShowId;
    }

    /**
     * Position of the placement's latest show, "0" before its first.
     */
    public String getPosition(String placementId) {
        Integer position = positions.get(String.valueOf(placementId));
        return String.valueOf(position == null ? 0 : position);
    }

    public String getAdShowId(String placementId, String position) {
        String adShowId = adShowIds.get(placementId + "#" + position);
        return adShowId == null ? VOID : adShowId;
    }

    /**
     * Request ids are handed out by the ad-loading core, which is not part of this kit, so there is
     * none to give: "void".
     */
    public String getAdRequestId(String adUnitId) {
        return VOID;
    }

    /**
     * Nothing in this kit records when a show starts (the ad-loading core that would is not part
     * of it), so there is no start time: -1.
     */
    public long getShowStartTime(String adUnitId) {
        return -1;
    }

}
