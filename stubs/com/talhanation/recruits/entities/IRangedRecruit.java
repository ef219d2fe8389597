// Stand-in for Recruits' IRangedRecruit (not served by any registry): only the members this mod calls.
package com.talhanation.recruits.entities;

/** Marks the recruit kinds that fight at range. */
public interface IRangedRecruit {}
