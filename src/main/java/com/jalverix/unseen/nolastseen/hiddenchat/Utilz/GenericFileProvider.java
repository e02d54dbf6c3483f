/*
 * Empty AndroidX FileProvider subclass; it inherits all of FileProvider's behavior for serving
 * files through content URIs unchanged.
 */
package com.jalverix.unseen.nolastseen.hiddenchat.Utilz;

import androidx.core.content.FileProvider;

public class GenericFileProvider extends FileProvider {

}
