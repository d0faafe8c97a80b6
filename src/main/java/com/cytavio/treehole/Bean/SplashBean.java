/*
 * Reply holding only the code and message from ResponseBase.
 */
package com.cytavio.treehole.Bean;

public class SplashBean extends ResponseBase {
}
