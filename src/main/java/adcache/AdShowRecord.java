/*
 * Mutable holder for one ad fill or show: ids, primary and secondary network and ad unit, ad
 * value, a click flag and a millisecond timestamp. AdShowRecordFactory fills it from an ad unit or
 * from JSON, AdShowRecordJson serializes it, and AdShowCache keeps lists of it per ad type.
 */
package adcache;

public class AdShowRecord {

    private String adShowId;
    private String secId;
    private String primaryNetwork;
    private String adUnitId;
    /**
     * Set by AdShowCache.onClicked on the newest record of a type; new shown records start false.
     */
    private boolean clicked;
    private String secondaryNetwork;
    private String secondaryAdUnitId;
    private double adValue;
    /**
     * Epoch milliseconds, serialized under "ts"; AdShowCache sorts, de-duplicates and expires
     * records by it, and a FILLED record from fromEvent leaves it 0 until recordShown sets it.
     */
    private long timestamp;

    //showState目前只写不读
    private ShowState showState;

    public AdShowRecord() {
    }

    public String getAdShowId() {
        return adShowId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public double getAdValue() {
        return adValue;
    }

    public String getPrimaryNetwork() {
        return primaryNetwork;
    }

    public String getSecId() {
        return secId;
    }

    public String getSecondaryAdUnitId() {
        return secondaryAdUnitId;
    }

    public String getSecondaryNetwork() {
        return secondaryNetwork;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public boolean isClicked() {
        return clicked;
    }

    public void setAdShowId(String adShowId) {
        this.adShowId = adShowId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdValue(double adValue) {
        this.adValue = adValue;
    }

    public void setClicked(boolean clicked) {
        this.clicked = clicked;
    }

    public void setPrimaryNetwork(String primaryNetwork) {
        this.primaryNetwork = primaryNetwork;
    }

    public void setSecId(String secId) {
        this.secId = secId;
    }

    public void setSecondaryAdUnitId(String secondaryAdUnitId) {
        this.secondaryAdUnitId = secondaryAdUnitId;
    }

    public void setSecondaryNetwork(String secondaryNetwork) {
        this.secondaryNetwork = secondaryNetwork;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setShowState(ShowState showState) {
        this.showState = showState;
    }

    /**
     * FILLED marks a queued fill waiting for its show, SHOWN a record that entered the shown list.
     */
    public enum ShowState {
        FILLED, SHOWN
    }
}
