/*
 * Card kinds reported through onCardTypeDetected and held by the swipe controller.
 */
package garteto;

public enum CardType {
    ALL_CARD,
    MAGNETIC_CARD,
    IC_CARD,
    RF_CARD
}
