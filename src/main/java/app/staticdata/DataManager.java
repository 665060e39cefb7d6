/*
 * Contract for a static data loader: set region and version, then call load.
 */
package app.staticdata;

public interface DataManager {

    void setRegion(CharSequence dataVersion);

    void setVersion(CharSequence cluster);

    void load() throws Exception;

}
