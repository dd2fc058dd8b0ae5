/*
 * STAND-IN: not the ads library. A local replacement for its obfuscated ad listener interface
 * (received, failed, clicked, and two more callbacks). No ad network calls it here.
 */
package com.google.ads;

public interface c_2 {
    void a();

    void b();

    void c();

    void d();

    void e();
}
