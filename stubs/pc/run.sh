#!/bin/sh
# Starts the teacher-PC stand-in with every stubs/pc/*.java (TeacherPc and its plugins).
cd "$(dirname "$0")/../.." && out=target/teacherpc && mkdir -p "$out" && javac -encoding UTF-8 -d "$out" stubs/pc/*.java && exec java -cp "$out" TeacherPc "$@"
