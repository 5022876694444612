package lib.core.app.http.bean;

/**
 * The remote config. A field the server leaves out stays null, and the app keeps its own value.
 */
public class ConfigBean {

    private Integer adInterval;
    private Integer adCount;
    private Boolean featureToggle1;
    private Boolean featureToggle2;
    private Boolean featureToggle3;
    private Boolean featureToggle4;
    private Boolean featureToggle5;

    public Integer getAdInterval() {
        return adInterval;
    }

    public Integer getAdCount() {
        return adCount;
    }

    public Boolean getFeatureToggle1() {
        return featureToggle1;
    }

    public Boolean getFeatureToggle2() {
        return featureToggle2;
    }

    public Boolean getFeatureToggle3() {
        return featureToggle3;
    }

    public Boolean getFeatureToggle4() {
        return featureToggle4;
    }

    public Boolean getFeatureToggle5() {
        return featureToggle5;
    }
}
