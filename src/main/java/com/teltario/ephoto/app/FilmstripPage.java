/*
 * Subclass of PhotoPage that overrides the face-tap, menu-cancel, people-tagging, like, burst and
 * time-shift handlers, each only calling the superclass version, so for these calls it behaves
 * exactly like PhotoPage.
 */
package com.teltario.ephoto.app;

public class FilmstripPage extends PhotoPage {

    @Override
    public void onSingleTapOnFace(int x, int y, long faceID) {
        super.onSingleTapOnFace(x, y, faceID);
    }

    @Override
    public void cancelMenu(){
        super.cancelMenu();
    }

    @Override
    public void _onSelectPeopleClick() {
        super._onSelectPeopleClick();
    }

    /**
     * The three tag handlers pass the recommendation id through unchanged.
     */
    @Override
    public void _onTagPeople1Click(long RecommendId) {
        super._onTagPeople1Click(RecommendId);
    }

    @Override
    public void _onTagPeople2Click(long RecommendId) {
        super._onTagPeople2Click(RecommendId);
    }

    @Override
    public void _onTagPeople3Click(long RecommendId) {
        super._onTagPeople3Click(RecommendId);
    }

    @Override
    public void _onOmletLikeClick() {
        super._onOmletLikeClick();
    }

    @Override
    public void _onBurstClick() {
        super._onBurstClick();
    }

    @Override
    public void _onTimeShiftClick() {
        super._onTimeShiftClick();
    }

}
