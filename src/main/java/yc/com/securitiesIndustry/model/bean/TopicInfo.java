/*
 * A Java bean with private fields and get/set pairs. total_score is stored, never computed: with
 * one_score 2 and topic_num 30, getTotal_score still returns whatever was set, not 60.
 */
package yc.com.securitiesIndustry.model.bean;

/** One question type of a paper: its name, points per question, count and total points. */
public class TopicInfo {
    private String type_name;
    private int one_score;
    private int topic_num;
    private int total_score;

    public String getType_name() { return type_name; }
    public void setType_name(String v) { type_name = v; }
    public int getOne_score() { return one_score; }
    public void setOne_score(int v) { one_score = v; }
    public int getTopic_num() { return topic_num; }
    public void setTopic_num(int v) { topic_num = v; }
    public int getTotal_score() { return total_score; }
    public void setTotal_score(int v) { total_score = v; }
}
