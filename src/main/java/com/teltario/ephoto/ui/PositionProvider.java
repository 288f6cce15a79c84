/*
 * Supplies a position for an identity, given a Position object.
 */
package com.teltario.ephoto.ui;

public interface PositionProvider {
    public PositionRepository.Position getPosition(long identity, PositionRepository.Position position);
}
