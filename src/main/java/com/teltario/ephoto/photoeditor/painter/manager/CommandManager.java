package com.teltario.ephoto.photoeditor.painter.manager;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Keeps two stacks of DrawingPath entries. Entry 0 of the undo stack acts as the base image, and
 * older strokes are folded into it so the stack never grows past UndoCount.
 */
public class CommandManager {


    private static final String TAG = "CommandManager.CommandManager";
    private static final boolean DBG_TAG = false;


    /**
     * Count of the base entry at the bottom of the undo stack; hasMoreUndo keeps it from counting
     * as an undoable step.
     */
    final int backgroundCount = 1;
    private int UndoCount = 11;
    private List<DrawingPath> currentStack;
    private List<DrawingPath> redoStack;

    public CommandManager() {
        currentStack = Collections.synchronizedList(new ArrayList<DrawingPath>());
        redoStack = Collections.synchronizedList(new ArrayList<DrawingPath>());
    }


    public void addCommand(DrawingPath command) {

        // A new command ends the redo history, so its bitmaps are recycled before the entries are
        // dropped.
        if (hasMoreRedo()) {

            Iterator<DrawingPath> i = redoStack.iterator();
            while (i.hasNext()) {
                DrawingPath drawingPath = i.next();
                drawingPath.removeBitmap();
            }
        }

        this.redoStack.clear();

        this.currentStack.add(command);
    }

    //checked undo stack
    public void checkUndo() {

        int length = currentStackLength();
        //if eraser path, point or only pen path lead undo stack exceed,
        //change to merger an bitmap to first bitmap on undostack
        //set new Paint and Path as first bitmap
        if (length == this.UndoCount) {
            DrawingState savedState = currentStack.get(0).mDrawingState;
            // Pen entries paint their bitmap at its point. An eraser with no path was a single
            // tap, and an eraser with a path is a stroke.
            if (currentStack.get(1).mBitmap != null
                    || currentStack.get(1).mPaintType) {
                if (currentStack.get(1).mBitmap != null) {
                    currentStack.get(1).mBitmap.setDensity(Bitmap.DENSITY_NONE);
                    currentStack.get(0).mergeBitmap(
                            currentStack.get(1).mBitmap,
                            currentStack.get(1).mPointF,
                            null, null,
                            currentStack.get(1).mPaintType,
                            savedState, currentStack.get(1).mDrawingState);
                }
                currentStack.get(1).removeBitmap();
            } else if (currentStack.get(1).mEraserPath == null) {
                currentStack.get(0).mergeBitmap(
                        null,
                        currentStack.get(1).mPointF,
                        null,
                        currentStack.get(1).mEraserPaint,
                        currentStack.get(1).mPaintType,
                        savedState,
                        currentStack.get(1).mDrawingState);
            } else {
                currentStack.get(0).mergeBitmap(
                        null,
                        null,
                        currentStack.get(1).mEraserPath,
                        currentStack.get(1).mEraserPaint,
                        currentStack.get(1).mPaintType, savedState, currentStack.get(1).mDrawingState);
            }
            currentStack.remove(currentStack.get(1));
        }
    }

    //is the last stack was clear all, will use this method to confirm
    public boolean isLastUndoClearAll() {
        int length = currentStackLength();
        return currentStack.get(length - 1).mClearAll;
    }


    //if user want to undo a stack, lead the undo stack to remove last path to redo stack
    public void undo() {
        int length = currentStackLength();
        if (length > 0) {
            DrawingPath undoCommand = currentStack.get(length - 1);
            currentStack.remove(length - 1);
            this.redoStack.add(undoCommand);
        }
    }

    //will return the undo stack's length
    public int currentStackLength() {

        // toArray copies under the synchronized list's lock, so the length comes from one
        // consistent snapshot.
        int length = currentStack.toArray().length;
        return length;
    }


    //draw all path that in undo stack
    public void undoDraw(Canvas cacheCanvas, Paint paint, DrawingState currentDrawingState) {

        for (int i = 0; i < currentStack.toArray().length; i++) {

            if (currentStack.get(i) != null) {

                currentStack.get(i).draw(cacheCanvas, paint, currentDrawingState);

            }

        }

    }

    /**
     * Draws only the top entry, assuming the canvas already shows everything below it. The stack
     * must not be empty.
     */
    public void redoDraw(Canvas cacheCanvas, Paint paint, DrawingState currentDrawingState) {

        //draw last drawing path
        currentStack.get(currentStack.size() - 1).draw(cacheCanvas, paint, currentDrawingState);

    }


    //if stack not empty, will return true
    public boolean hasMoreRedo() {
        return this.redoStack.toArray().length > 0;
    }


    //if stack holds more than one path, will return true
    public boolean hasMoreUndo() {
        // Greater than 1 because entry 0 is the base image.
        return this.currentStack.toArray().length > 1;
    }


    //move redo stack to undo stack
    public void redo() {
        int length = redoStack.toArray().length;
        if (length > 0) {

            DrawingPath redoCommand = redoStack.get(length - 1);
            redoStack.remove(length - 1);
            currentStack.add(redoCommand);
        }
    }


    //clear the undo stack and redo stack
    public void removeAll() {

        //if undo stack holds more than one path, remove bitmap and clear stack
        if (hasMoreUndo()) {
            Iterator<DrawingPath> i = currentStack.iterator();

            while (i.hasNext()) {
                DrawingPath drawingPath = i.next();

                drawingPath.removeBitmap();
            }

            currentStack.clear();
            currentStack = null;
        }

        //if redo stack not empty, remove bitmap and clear stack
        if (hasMoreRedo()) {
            Iterator<DrawingPath> i = redoStack.iterator();

            while (i.hasNext()) {
                DrawingPath drawingPath = i.next();

                drawingPath.removeBitmap();
            }

            redoStack.clear();
            redoStack = null;
        }
    }


    //set path to undo stack
    public void setUndoStack(DrawingPath dPath) {
        currentStack.add(dPath);

    }


    //set path to redo stack
    public void setRedoStack(DrawingPath dPath) {
        redoStack.add(dPath);

    }


    //return a bitmap list to user to check stack
    public List<Bitmap> getUndoStack() {

        List<Bitmap> tmpList = new ArrayList<Bitmap>();

        Iterator<DrawingPath> i = currentStack.iterator();

        while (i.hasNext()) {
            DrawingPath drawingPath = i.next();
            tmpList.add(drawingPath.mBitmap);

        }
        return tmpList;
    }


    //return a bitmap list to user to check stack
    public List<Bitmap> getRedoStack() {

        List<Bitmap> tmpList = new ArrayList<Bitmap>();

        Iterator<DrawingPath> i = redoStack.iterator();

        while (i.hasNext()) {
            DrawingPath drawingPath = i.next();
            tmpList.add(drawingPath.mBitmap);

        }
        return tmpList;
    }


    //return a clone stack to user
    public ArrayList<DrawingPath> getCurrentStack() {
        // Shallow copy: the list is new, but the DrawingPath objects are shared with the stack.
        ArrayList<DrawingPath> stack = new ArrayList<DrawingPath>(this.currentStack);
        return stack;
    }


    //put stack back to undo stack
    public void putStackBack(List<DrawingPath> stack) {
        // The given list is used as is and replaces the synchronized wrapper made in the
        // constructor.
        this.currentStack = stack;
    }

}
