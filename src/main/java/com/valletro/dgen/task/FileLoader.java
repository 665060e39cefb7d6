/*
 * Turns each path string into a File without touching the file system, then passes it on.
 */
package com.valletro.dgen.task;

import java.io.File;

public class FileLoader extends AbstractTask<String, File> {

    @Override
    protected File workImpl(String input) {
        return new File(input);
    }

}
