package cn.selnolin.views.entity;

/**
 * The writer of a note.
 */
public class UserEntity {
}
