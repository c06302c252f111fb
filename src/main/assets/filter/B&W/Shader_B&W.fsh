precision mediump float;
varying highp vec2 textureCoordinate;

uniform sampler2D inputImageTexture;
uniform sampler2D inputImageTexture2;

void main()
{
    vec4 color = texture2D(inputImageTexture, textureCoordinate);
    color.rgb = vec3(dot(color.rgb, vec3(0.299, 0.587, 0.114)));
    vec3 map = texture2D(inputImageTexture2, textureCoordinate).rgb;
    gl_FragColor = vec4(mix(color.rgb, color.rgb * map, 0.5), color.a);
}
