/*
 * Subclass of PhotoPage that overrides the face-tap, menu-cancel, people-select, people-tag, burst
 * and time-shift handlers. Each override passes its arguments straight to the superclass, so
 * behavior matches PhotoPage.
 */
package com.teltario.ephoto.app;

public class SinglePhotoPage extends PhotoPage{

    @Override
    public void onSingleTapOnFace(int bitmapX, int bitmapY, long recommendationID){
        super.onSingleTapOnFace(bitmapX, bitmapY, recommendationID);
    }

    @Override
    public void cancelMenu(){
        super.cancelMenu();
    }

    @Override
    public void _onSelectPeopleClick() {
        super._onSelectPeopleClick();
    }

    @Override
    public void _onTagPeople1Click(long RecommendId){
        super._onTagPeople1Click(RecommendId);
    }

    @Override
    public void _onTagPeople2Click(long RecommendId){
        super._onTagPeople2Click(RecommendId);
    }

    @Override
    public void _onTagPeople3Click(long RecommendId){
        super._onTagPeople3Click(RecommendId);
    }

    @Override
    public void _onBurstClick(){
        super._onBurstClick();
    }

    @Override
    public void _onTimeShiftClick(){
        super._onTimeShiftClick();
    }
}
