#!/usr/bin/env bash
# Starts the app under Robolectric as a user does: the stand-in servers on 127.0.0.1, then the launcher
# activity from the manifest; prints its view tree and writes target/screens/start.png. With a widget
# provider as third argument it places that home-screen widget instead and writes target/screens/widget.png.
# usage: bash build/start.sh [MainActivity|MobileMusicTabHostActivity|view.SomeActivity] [extras, e.g. st=1,kw=music] [Provider|BigProvider]
set -eu
cd "$(dirname "$0")/.."
mvn -B -ntp -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false \
  -Dstart.launcher="${1:-MainActivity}" -Dstart.extras="${2:-}" \
  -Dstart.widget="${3:-}" -DtrimStackTrace=false
