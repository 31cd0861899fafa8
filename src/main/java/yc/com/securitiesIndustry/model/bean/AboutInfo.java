/*
 * Plain data with public fields and no logic; yonghu is the only field also exposed through a
 * getter.
 */
package yc.com.securitiesIndustry.model.bean;

/** The app's about info: contacts, privacy policy (yinsi) and user agreement (yonghu) links. */
public class AboutInfo {
    public String website;
    public String qq_group;
    public String email;
    public String qq_key;
    public String yinsi;
    public String yonghu;
    public int close_news;

    public String getYonghu() {
        return yonghu;
    }
}
