/*
 * Keeps the painter's UI choices: pen colour, selected colour, pen, rank, eraser and thickness
 * indices, palette touch position, a rotate flag, and open flags for each tool bar and the text
 * insert mode. The insert, frame, eraser, pen, colour and thickness bar setters also set the
 * static PainterActivity.LevelTwoToolsBarStatus to true, even when passed false.
 * setColorPaletteStatus, setInsertTextStatus and setRotate leave it untouched.
 */
package com.teltario.ephoto.photoeditor.painter.manager;

import android.graphics.Color;

import com.teltario.ephoto.photoeditor.painter.PainterActivity;

public class UserInputRecord {
	/**
	 * Starting pen colour until setpen_color replaces it.
	 */
	private int pen_color= Color.rgb(230, 0, 18);
	private int select_color= 0;
	private int select_pen= 0;
	private int select_rank= 0;
	private int select_eraser= 0;
	private int select_thickness= 0;
	/**
	 * Palette touch position, stored and returned unchanged with no range check.
	 */
	private float palette_color_x= 0.0f;
	private float palette_color_y= 0.0f;
	private boolean InsertBarStatus= false;
	private boolean EraserBarStatus= false;
	private boolean PenBarStatus= false;
	private boolean ColorBarStatus= false;
	private boolean ColorPaletteStatus= false;
	private boolean ThicknessBarStatus= false;
	private boolean FrameBarStatus= false;
	private boolean InsertTextStatus= false;
	private boolean rotate= false;

	public UserInputRecord(){
		
	}

	public void setRotate(boolean flg){
		rotate= flg;
	}

	public boolean getRotate(){
		return rotate;
	}

	/**
	 * Unlike the bar setters, this one does not touch PainterActivity.LevelTwoToolsBarStatus.
	 */
	public void setColorPaletteStatus(boolean flg){
		ColorPaletteStatus= flg;
	}

	public void setselect_thickness(int i){
		select_thickness= i;
	}

	public void setInsertTextStatus(boolean flg){
		InsertTextStatus = flg;
	}

	public boolean getInsertTextStatus(){
		return InsertTextStatus;
	}

	public void setInsertBarStatus(boolean flg){
		InsertBarStatus = flg;
		// Raises the shared second-level flag whatever flg is, so closing this bar does not clear
		// it.
		PainterActivity.LevelTwoToolsBarStatus = true;
	}

	public boolean getInsertBarStatus(){
		return InsertBarStatus;
	}

	public void setFrameBarStatus(boolean flg){
		FrameBarStatus = flg;
		PainterActivity.LevelTwoToolsBarStatus = true;
	}

	public boolean getFrameBarStatus(){
		return FrameBarStatus;
	}

	public void setEraserBarStatus(boolean b){
		EraserBarStatus = b;
		PainterActivity.LevelTwoToolsBarStatus = true;
	}

	public boolean getEraserBarStatus(){
		return EraserBarStatus;
	}

	public void setPenBarStatus(boolean b){
		PenBarStatus = b;
		PainterActivity.LevelTwoToolsBarStatus = true;
	}

	public boolean getPenBarStatus(){
		return PenBarStatus;
	}

	public void setColorBarStatus(boolean b){
		ColorBarStatus = b;
		PainterActivity.LevelTwoToolsBarStatus = true;
	}

	public boolean getColorBarStatus(){
		return ColorBarStatus;
	}

	public void setThicknessBarStatus(boolean b){
		ThicknessBarStatus = b;
		PainterActivity.LevelTwoToolsBarStatus = true;
	}

	public boolean getColorPaletteStatus(){
		return ColorPaletteStatus;
	}

	public boolean getThicknessBarStatus(){
		return ThicknessBarStatus;
	}

	public void setpen_color(int i){
		pen_color = i;
	}

	public void setpalette_color_x(float f){
		palette_color_x = f;
	}

	public void setpalette_color_y(float f){
		palette_color_y = f;
	}

	public int getpen_color(){
		return pen_color;
	}

	public int getselect_thickness(){
		return select_thickness;
	}

	public void setselect_color(int i){
		select_color= i;
	}

	public void setselect_pen(int i){
		select_pen= i;
	}

	public void setselect_rank(int i){
		select_rank= i;
	}

	public void setselect_eraser(int i){
		select_eraser= i;
	}

	public int getselect_color(){
		return select_color;
	}

	public int getselect_pen(){
		return select_pen;
	}

	public int getselect_rank(){
		return select_rank;
	}

	public int getselect_eraser(){
		return select_eraser;
	}

	public float getpalette_color_x(){
		return palette_color_x;
	}

	public float getpalette_color_y(){
		return palette_color_y;
	}

}
