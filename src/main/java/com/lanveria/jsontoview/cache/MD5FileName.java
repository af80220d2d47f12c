package com.lanveria.jsontoview.cache;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;

/**
 * Cache file names: the MD5 of the address.
 */
public class MD5FileName extends Md5FileNameGenerator {
}
