/*
 * Carries no data; an instance is told apart only by its type.
 */
package com.lorlenix.scratchfinder.models;

public class GetLeadsRequest {
}
