/*
 * Adds nothing of its own; every read behaves as in UnsupportedDatumReader.
 */
package com.valletro.struc.idata2;

import com.valletro.struc.UnsupportedDatumReader;

class DefaultResolver extends UnsupportedDatumReader {

}
