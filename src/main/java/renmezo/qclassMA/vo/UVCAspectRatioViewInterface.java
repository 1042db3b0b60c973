/*
 * Lets a camera preview view accept a target width-to-height ratio and pause or resume.
 */
package renmezo.qclassMA.vo;

public interface UVCAspectRatioViewInterface {
    void setAspectRatio(double aspectRatio);
    void onPause();
    void onResume();
}
