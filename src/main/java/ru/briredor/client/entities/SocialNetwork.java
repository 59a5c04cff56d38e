/*
 * Two social network constants, with no extra data or behaviour.
 */
package ru.briredor.client.entities;

public enum SocialNetwork {
    Facebook, Vkontakte
}
