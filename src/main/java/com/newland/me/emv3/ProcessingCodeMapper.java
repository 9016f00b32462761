/*
 * Maps a numeric processing code to an EMV transaction type value. Codes 0, 2–8, 32, 34–36, 48, 50
 * and 51 give 0x01, code 9 gives 0x00, and codes 96, 98 and 99 give 0x21, 0x22 and 0x23.
 */
package com.newland.me.emv3;

public class ProcessingCodeMapper {
    public static Integer mapProcessingCode(int processingCode) {
        Integer emvTransType = 0x00;
        switch (processingCode) {
            case 0:
            case 32:
            case 48:
            case 50:
            case 51:
                emvTransType = 0x01;
                break;
            case 9:
                emvTransType = 0x00;
                break;
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 34:
            case 35:
            case 36:
                emvTransType = 0x01;
                break;
            case 96:
                emvTransType = 0x21;
                break;
            case 98:
                emvTransType = 0x22;
                break;
            case 99:
                emvTransType = 0x23;
                break;
            default:
                // Any other code, for example 1 or 97, throws instead of keeping the initial 0x00.
                throw new IllegalArgumentException("not support this processingCode!");
        }
        return emvTransType;
    }
}
