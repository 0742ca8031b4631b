/*
 * String keys for picker options and results; only the result key is file-private.
 */
package com.alletia.sbaseobjects.tools.pickerImatges

const val EXTRA_MAX_NUM_FILES = "max_num_files"


const val EXTRA_PATH_SELECTED_FILES = "path_selected_files"
private const val EXTRA_PATH_RESULT = "list"
const val EXTRA_MULTIFILE_ENABLE = "enable_multifile_selection"
