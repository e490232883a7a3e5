/*
 * Holds one bin entry: a part group paired with a display name, which the bin sorts by, and a
 * subtitle.
 */
package ht.sview.training;

public class TrainingTask {
    private String name;
    private String subtitle;
    private ModelGroup part;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public ModelGroup getPart() {
        return part;
    }

    public void setPart(ModelGroup part) {
        this.part = part;
    }

    /**
     * Stores the arguments as given, with no checks, so any of them may be null.
     */
    public TrainingTask(ModelGroup part, String name, String subtitle){
        this.part=part;
        this.name=name;
        this.subtitle=subtitle;
    }
}
